#!/usr/bin/env python3
"""Rewrites the <excludes> block of the maven-compiler-plugin in pom.xml from the current tree.

usage (from anywhere inside a checkout or worktree that has the pom):
    python3 .ci/recompute-excludes.py            # rewrite pom.xml in place
    python3 .ci/recompute-excludes.py --dry-run  # only print the new block
    python3 .ci/recompute-excludes.py --files    # also list every excluded file

What it does: takes every .java file under src/main/java and stubs/, compiles them together with
javac against the android-all jar (no source path, -implicit:none, so nothing outside the set is
pulled in), drops each file that has an error, and repeats until one compile has no error. The
files dropped on the way are the excludes. A folder whose files (in both roots, by path relative
to the root) are all dropped becomes one pattern `dir/**`; otherwise files are listed one by one.
Patterns are relative to the source roots, as Maven reads them. The tests under src/test/java
that do not compile against what is left go to <testExcludes> the same way.

Rerun it after each merge, check `git diff pom.xml`, then `bash .ci/run`. A stubs/ file that does
not compile is reported on stderr (it is excluded too, but it should be fixed).
Needs the jar in ~/.m2 (one online `mvn test` or `mvn dependency:get` puts it there).
"""
import glob, os, re, subprocess, sys, tempfile

ROOTS = ('src/main/java', 'stubs')
JAR = os.path.expanduser('~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/'
                         'android-all-15-robolectric-14663667-2.jar')


def compile_errors(files, tmp, cp=None, out='out'):
    """Returns the set of files (as given) that javac reports errors in."""
    lst = os.path.join(tmp, 'files.txt')
    with open(lst, 'w') as f:
        f.write('\n'.join(files))
    empty = os.path.join(tmp, 'empty')
    os.makedirs(empty, exist_ok=True)
    r = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-Xlint:none', '-proc:none', '-implicit:none',
                        '-Xmaxerrs', '10000000', '-encoding', 'UTF-8', '-sourcepath', empty,
                        '-cp', cp or JAR, '-d', os.path.join(tmp, out), '@' + lst],
                       capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error: ', r.stderr, re.M))
    if r.returncode != 0 and not bad:
        sys.exit('javac failed without a file to blame:\n' + r.stderr[-3000:])
    return bad


def patterns(excluded, alls):
    """Folder patterns where a whole folder is out, file patterns otherwise."""
    rel_all = {rel for _, rel in alls}
    rel_out = {rel for _, rel in excluded}
    dirs_in = set()  # folders holding at least one file that stays in
    for rel in rel_all - rel_out:
        d = os.path.dirname(rel)
        while d:
            dirs_in.add(d)
            d = os.path.dirname(d)
    out = set()
    for rel in rel_out:
        # highest folder of this file that has nothing left in
        top, d = None, os.path.dirname(rel)
        while d:
            if d not in dirs_in:
                top = d
            d = os.path.dirname(d)
        out.add(top + '/**' if top else rel)
    return sorted(out)


def main():
    top = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True,
                         text=True, check=True).stdout.strip()
    os.chdir(top)
    if not os.path.exists(JAR):
        subprocess.run(['mvn', '-q', 'dependency:get',
                        '-Dartifact=org.robolectric:android-all:15-robolectric-14663667-2'], check=True)
    alls = []  # (path, path relative to its root)
    for root in ROOTS:
        for p in sorted(glob.glob(root + '/**/*.java', recursive=True)):
            alls.append((p, os.path.relpath(p, root)))
    cand = [p for p, _ in alls]
    with tempfile.TemporaryDirectory() as tmp:
        n = 0
        while cand:
            n += 1
            bad = compile_errors(cand, tmp)
            print(f'pass {n}: {len(cand)} files, {len(bad)} with errors', file=sys.stderr)
            if not bad:
                break
            cand = [p for p in cand if p not in bad]
    kept = set(cand)
    with tempfile.TemporaryDirectory() as tmp:
        # the tests: compiled against the kept main classes and the test class path
        cpf = 'target/test-classpath.txt'
        if not os.path.exists(cpf):
            os.makedirs('target', exist_ok=True)
            subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpf], check=True)
        compile_errors(sorted(kept), tmp)
        tcp = os.pathsep.join([JAR, os.path.join(tmp, 'out'), open(cpf).read().strip()])
        tests = sorted(glob.glob('src/test/java/**/*.java', recursive=True))
        tcand = list(tests)
        while tcand:
            bad = compile_errors(tcand, tmp, tcp, 'tout')
            if not bad:
                break
            tcand = [p for p in tcand if p not in bad]
        texcl = [os.path.relpath(p, 'src/test/java') for p in tests if p not in tcand]
        print(f'tests: {len(tcand)} of {len(tests)} compile', file=sys.stderr)
    excluded = [(p, rel) for p, rel in alls if p not in kept]
    for p, _ in excluded:
        if p.startswith('stubs/'):
            print('warning: stub does not compile: ' + p, file=sys.stderr)
    pats = patterns(excluded, alls)
    block = ''.join(f'\n            <exclude>{p}</exclude>' for p in pats)
    print(f'{len(kept)} of {len(alls)} files compile; {len(excluded)} excluded in {len(pats)} patterns',
          file=sys.stderr)
    if '--files' in sys.argv:
        print('\n'.join(p for p, _ in excluded))
    if '--dry-run' in sys.argv:
        print('<excludes>' + block + '\n          </excludes>')
        return
    pom = open('pom.xml', encoding='utf-8').read()
    new, k = re.subn(r'<excludes>.*?</excludes>', lambda m: '<excludes>' + block + '\n          </excludes>',
                     pom, count=1, flags=re.S)
    if k != 1:
        sys.exit('pom.xml has no <excludes> block to rewrite')
    tblock = ''.join(f'\n            <testExclude>{p}</testExclude>' for p in texcl)
    new, k = re.subn(r'<testExcludes>.*?</testExcludes>', lambda m: '<testExcludes>' + tblock + '\n          </testExcludes>',
                     new, count=1, flags=re.S)
    if k != 1:
        sys.exit('pom.xml has no <testExcludes> block to rewrite')
    open('pom.xml', 'w', encoding='utf-8').write(new)
    print('pom.xml rewritten', file=sys.stderr)


if __name__ == '__main__':
    main()
